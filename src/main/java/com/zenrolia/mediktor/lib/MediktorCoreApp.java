package com.zenrolia.mediktor.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenrolia.mediktor.lib.business.GenericBO;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK object (one per process): the app's context and config, the current activity, the server
 * info, one business object per class and the classes the app replaces.
 */
public class MediktorCoreApp {

    static MediktorCoreApp instance;
    static final Map<Class<?>, GenericBO> bos = new HashMap<>();

    protected final Application application;
    protected final IAppConfigManager appConfigManager;
    protected Activity currentActivity;
    protected ServerInfoVO serverInfo;
    private final Map<Class<?>, Class<?>> extendedClasses = new HashMap<>();

    public MediktorCoreApp(Application application, IAppConfigManager appConfigManager) {
        instance = this;
        this.application = application;
        this.appConfigManager = appConfigManager;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { currentActivity = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { currentActivity = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                if (currentActivity == a) {
                    currentActivity = null;
                }
            }
        });
        serverInfo = ServerInfoVO.readFromFile();
        if (serverInfo == null) {
            serverInfo = new ServerInfoVO();
        }
        appConfigManager.registerExtendedClasses();
    }

    public static MediktorCoreApp getInstance() {
        return instance;
    }

    /** The business object of the class, made on first use (on the main thread: BOs use Handlers). */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends GenericBO> T getBO(Class<T> cls) {
        GenericBO bo = bos.get(cls);
        if (bo == null) {
            try {
                bo = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            bos.put(cls, bo);
        }
        return (T) bo;
    }

    public Context getAppContext() {
        return application;
    }

    public IAppConfigManager getAppConfigManager() {
        return appConfigManager;
    }

    /** The resumed activity, null when none. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public ServerInfoVO getServerInfo() {
        return serverInfo;
    }

    /** The logged-in user's id, as the login reply gave it. */
    public String getExternUserId() {
        return serverInfo.getExternUserId();
    }

    public ExternUserVO getExternUser() {
        return serverInfo.getExternUser();
    }

    /** Makes the SDK build newClass wherever it would build oldClass. */
    public void registerExtendedClass(Class newClass, Class oldClass) {
        extendedClasses.put(oldClass, newClass);
    }

    /** The class registered for cls, else cls. */
    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> getExtendedClass(Class<T> cls) {
        Class<?> extended = extendedClasses.get(cls);
        return (Class<? extends T>) (extended != null ? extended : cls);
    }

    /** An instance of the extended class, by the constructor whose parameters accept args (null fits any object). */
    @SuppressWarnings("unchecked")
    public <T> T getNewInstance(Class<T> cls, Object... args) {
        Class<?> extended = getExtendedClass(cls);
        for (Constructor<?> constructor : extended.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            boolean fits = types.length == args.length;
            for (int i = 0; fits && i < types.length; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (fits) {
                return (T) construct(constructor, args);
            }
        }
        throw new IllegalArgumentException("No constructor of " + extended.getName() + " takes these arguments");
    }

    /** An instance of the extended class, by the constructor with the given parameter types. */
    @SuppressWarnings("unchecked")
    public <T> T getNewInstance(Class<T> cls, Class<?>[] paramTypes, Object[] args) {
        try {
            return (T) construct(getExtendedClass(cls).getDeclaredConstructor(paramTypes), args);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object construct(Constructor<?> constructor, Object[] args) {
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
