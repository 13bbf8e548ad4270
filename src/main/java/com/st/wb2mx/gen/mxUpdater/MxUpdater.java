package com.st.wb2mx.gen.mxUpdater;

import io.vavr.control.Try;

import java.lang.reflect.InvocationTargetException;

/**
 * The updater plug-in of a CubeMX install, reached by reflection through its MainUpdater class.
 */
public class MxUpdater implements IMxUpdater {

    private final Class<?> updaterClass;
    private final Object updater;

    public MxUpdater(final Class<?> updaterClass, final Object updater) {
        this.updaterClass = updaterClass;
        this.updater = updater;
    }

    /**
     * Waits for the updater's background initialization; the failure holds what that threw.
     */
    @Override
    public Try<IMxUpdater> wait_bk_initialization() {
        return Try.run(() -> {
            try {
                updaterClass.getMethod("waitBkInitialization").invoke(updater);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }).map(done -> this);
    }
}
