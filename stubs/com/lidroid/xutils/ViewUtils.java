// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): binds @ContentView, @ViewInject and
// @OnClick by reflection, as the app's activities, fragment and views call it.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Sets the @ContentView layout, then binds fields and click handlers found in the activity. */
	public static void inject(Activity activity) {
		List<Class<?>> chain = classChain(activity.getClass());
		for (int i = 0; i < chain.size(); i++) {
			ContentView contentView = chain.get(i).getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		injectMembers(activity, chain, activity, null);
	}

	/** Binds the view's own fields and click handlers to views found in it. */
	public static void inject(View view) {
		injectMembers(view, classChain(view.getClass()), null, view);
	}

	/** Binds the handler's fields and click handlers to views found in the given view. */
	public static void inject(Object handler, View view) {
		injectMembers(handler, classChain(handler.getClass()), null, view);
	}

	/** The class and its superclasses, up to (not including) the framework's classes. */
	private static List<Class<?>> classChain(Class<?> cls) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		while (cls != null) {
			String name = cls.getName();
			if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
				break;
			}
			chain.add(cls);
			cls = cls.getSuperclass();
		}
		return chain;
	}

	private static View findView(Activity activity, View root, int id, int parentId) {
		if (parentId != 0) {
			View parent = findView(activity, root, parentId, 0);
			return parent == null ? null : parent.findViewById(id);
		}
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectMembers(final Object handler, List<Class<?>> chain, Activity activity, View root) {
		// Superclasses first, so that a subclass's binding of the same id wins.
		for (int c = chain.size() - 1; c >= 0; c--) {
			Class<?> cls = chain.get(c);
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = findView(activity, root, viewInject.value(), viewInject.parentId());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				int[] ids = onClick.value();
				int[] parentIds = onClick.parentId();
				for (int i = 0; i < ids.length; i++) {
					View view = findView(activity, root, ids[i], i < parentIds.length ? parentIds[i] : 0);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								if (cause instanceof RuntimeException) {
									throw (RuntimeException) cause;
								}
								if (cause instanceof Error) {
									throw (Error) cause;
								}
								throw new RuntimeException(cause);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
