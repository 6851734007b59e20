// Stand-in for the com.ivy.adapter library (not served by any registry here): one row type of an
// EasyAdapter. Subclasses give the layout, bind a row in convert and react to a tap in onClickItem.
package com.ivy.adapter;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class EasyViewType<T> {
    private EasyAdapter adapter;

    void attach(EasyAdapter adapter) {
        this.adapter = adapter;
    }

    public EasyAdapter getAdapter() {
        return adapter;
    }

    public Context getContext() {
        return adapter.getContext();
    }

    public abstract int getLayoutId();

    public abstract void convert(int position, T item, EasyViewHolder holder, boolean isSelected);

    /**
     * Called once for each new row view, before its first convert.
     */
    public void initViewHolder(EasyViewHolder holder) {
    }

    public void onClickItem(T item) {
    }

    /**
     * True when item is an instance of this type's type argument.
     */
    boolean handles(Object item) {
        Class<?> cls = getClass();
        while (cls.getSuperclass() != EasyViewType.class) {
            cls = cls.getSuperclass();
        }
        Type type = cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            if (argument instanceof Class) {
                return ((Class<?>) argument).isInstance(item);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    void bind(int position, Object item, EasyViewHolder holder) {
        convert(position, (T) item, holder, false);
    }

    @SuppressWarnings("unchecked")
    void click(Object item) {
        onClickItem((T) item);
    }
}
