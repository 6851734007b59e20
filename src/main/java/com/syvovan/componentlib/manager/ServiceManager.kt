/*
 * Holds one process-wide registry that maps each service interface's class name to the
 * implementation a component registered, so components reach each other only through these
 * interfaces. Setters overwrite any earlier entry, and getters fall back to a do-nothing
 * implementation when nothing was registered, so callers never get null.
 */
package com.syvovan.componentlib.manager

import com.syvovan.componentlib.service.AnalyzeService
import com.syvovan.componentlib.service.MainService
import com.syvovan.componentlib.service.NewsService
import com.syvovan.componentlib.service.WebService
import com.syvovan.componentlib.service.empty.AnalyzeServiceEmpty
import com.syvovan.componentlib.service.empty.MainServiceEmpty
import com.syvovan.componentlib.service.empty.NewsServiceEmpty
import com.syvovan.componentlib.service.empty.WebServiceEmpty

class ServiceManager private constructor(){
    private val serviceMap = hashMapOf<String, Any>()

    fun setNewsService(newsService: NewsService) {
        serviceMap[NewsService::class.java.name] = newsService
    }

    fun getNewsService(): NewsService {
        // The elvis return hands back a fresh NewsServiceEmpty on each call while unregistered; it
        // is not stored, so a later setNewsService still takes effect.
        return (serviceMap[NewsService::class.java.name] ?: return NewsServiceEmpty()) as NewsService
    }

    fun setWebService(webService: WebService) {
        serviceMap[WebService::class.java.name] = webService
    }

    fun getWebService(): WebService {
        return (serviceMap[WebService::class.java.name] ?: return WebServiceEmpty()) as WebService
    }

    fun getMainService(): MainService{
        return (serviceMap[MainService::class.java.name] ?: return MainServiceEmpty()) as MainService
    }
    fun setMainService(mainService: MainService) {
        serviceMap[MainService::class.java.name] = mainService
    }

    fun setAnalyzeService(analyzeService: AnalyzeService) {
        serviceMap[AnalyzeService::class.java.name] = analyzeService
    }

    fun getAnalyzeService(): AnalyzeService{
        return (serviceMap[AnalyzeService::class.java.name] ?: return AnalyzeServiceEmpty()) as AnalyzeService
    }

    /**
     * The holder object is initialized on first access of instance, which creates the single
     * ServiceManager lazily.
     */
    private object SingleServiceManager {
        val holder = ServiceManager()
    }

    companion object {
        val instance: ServiceManager
            get() = SingleServiceManager.holder
    }
}
