package com.syvovan.componentlib.manager;

import com.syvovan.componentlib.service.AnalyzeService;
import com.syvovan.componentlib.service.MainService;
import com.syvovan.componentlib.service.NewsService;
import com.syvovan.componentlib.service.WebService;
import com.syvovan.componentlib.service.empty.AnalyzeServiceEmpty;
import com.syvovan.componentlib.service.empty.MainServiceEmpty;
import com.syvovan.componentlib.service.empty.NewsServiceEmpty;
import com.syvovan.componentlib.service.empty.WebServiceEmpty;

import java.util.HashMap;

/**
 * Process-wide registry that lets components reach each other through interfaces, keyed by the
 * interface's class name.
 * Java, so that every call form in the tree reaches it: ServiceManager.getInstance(),
 * ServiceManager.instance, ServiceManager.Companion.getInstance(), and the services as properties.
 */
public class ServiceManager {
    /**
     * Plain HashMap, so registration and lookup are not synchronized across threads.
     */
    private final HashMap<String, Object> serviceMap = new HashMap<>();

    private ServiceManager() {
    }

    public void setNewsService(NewsService newsService) {
        serviceMap.put(NewsService.class.getName(), newsService);
    }

    public NewsService getNewsService() {
        // When nothing is registered, a new no-op instance is returned on every call, so callers
        // never receive null.
        Object service = serviceMap.get(NewsService.class.getName());
        return service == null ? new NewsServiceEmpty() : (NewsService) service;
    }

    public void setWebService(WebService webService) {
        serviceMap.put(WebService.class.getName(), webService);
    }

    public WebService getWebService() {
        Object service = serviceMap.get(WebService.class.getName());
        return service == null ? new WebServiceEmpty() : (WebService) service;
    }

    public MainService getMainService() {
        Object service = serviceMap.get(MainService.class.getName());
        return service == null ? new MainServiceEmpty() : (MainService) service;
    }

    /**
     * A later set replaces the earlier registration for the same interface.
     */
    public void setMainService(MainService mainService) {
        serviceMap.put(MainService.class.getName(), mainService);
    }

    public void setAnalyzeService(AnalyzeService analyzeService) {
        serviceMap.put(AnalyzeService.class.getName(), analyzeService);
    }

    public AnalyzeService getAnalyzeService() {
        Object service = serviceMap.get(AnalyzeService.class.getName());
        return service == null ? new AnalyzeServiceEmpty() : (AnalyzeService) service;
    }

    /**
     * The holder class is initialized lazily on first access to the instance, giving one shared
     * manager.
     */
    private static class SingleServiceManager {
        static final ServiceManager holder = new ServiceManager();
    }

    public static final ServiceManager instance = SingleServiceManager.holder;

    public static final Companion Companion = new Companion();

    public static ServiceManager getInstance() {
        return SingleServiceManager.holder;
    }

    public static final class Companion {
        private Companion() {
        }

        public ServiceManager getInstance() {
            return SingleServiceManager.holder;
        }
    }
}
