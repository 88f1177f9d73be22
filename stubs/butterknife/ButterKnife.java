// Stand-in for the ButterKnife runtime: bind/a load <TargetClass>_ViewBinding (or the nearest
// superclass's binding) by reflection and construct it with (target, source view); every caller
// has one.
package butterknife;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class ButterKnife {
    public static Unbinder bind(Activity target) {
        return bind(target, target.getWindow().getDecorView());
    }

    public static Unbinder bind(Object target, View source) {
        Constructor<?> constructor = findBinding(target.getClass());
        if (constructor == null) {
            throw new IllegalStateException("No _ViewBinding for " + target.getClass().getName());
        }
        try {
            return (Unbinder) constructor.newInstance(target, source);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException("Unable to create binding instance.", cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to invoke " + constructor, e);
        }
    }

    /** bind(Activity) */
    public static Unbinder a(Activity target) {
        return bind(target);
    }

    /** bind(Object, View) */
    public static Unbinder a(Object target, View source) {
        return bind(target, source);
    }

    private static Constructor<?> findBinding(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                return null;
            }
            try {
                Class<?> binding = c.getClassLoader().loadClass(name + "_ViewBinding");
                for (Constructor<?> ctor : binding.getConstructors()) {
                    Class<?>[] params = ctor.getParameterTypes();
                    if (params.length == 2 && params[0].isAssignableFrom(c) && params[1] == View.class) {
                        return ctor;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // no binding for this class: try its superclass
            }
        }
        return null;
    }

    public static <T extends View> void apply(List<T> views, Action<? super T> action) {
        for (int i = 0, count = views.size(); i < count; i++) {
            action.apply(views.get(i), i);
        }
    }

    public interface Action<T extends View> {
        void apply(T view, int index);
    }
}
