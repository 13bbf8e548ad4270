/*
 * Awaits an updater's background initialization, returning the updater itself on success.
 */
package com.st.wb2mx.gen.mxUpdater;

import io.vavr.control.Try;

public interface IMxUpdater {
    Try<IMxUpdater> wait_bk_initialization();
}
