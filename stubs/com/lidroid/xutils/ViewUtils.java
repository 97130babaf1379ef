// Stands in for xUtils 2 (com.lidroid.xutils) ViewUtils: sets @ViewInject fields and wires @OnClick
// methods, looking the ids up in an Activity or a view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    ViewInject inject = f.getAnnotation(ViewInject.class);
                    if (inject == null) continue;
                    f.setAccessible(true);
                    f.set(target, root.findViewById(inject.value()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick onClick = m.getAnnotation(OnClick.class);
                if (onClick == null) continue;
                m.setAccessible(true);
                for (int id : onClick.value()) {
                    View v = root.findViewById(id);
                    if (v == null) continue;
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View clicked) {
                            try {
                                m.invoke(target, clicked);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
