/*
 * Holds only the Listener marker type, which declares no methods.
 */
package com.albevex.core;

/**
 * Core module that AdController is attached to through its core field; a module listens to it as
 * a Listener.
 */
public final class CoreManager {

    public interface Listener {
    }
}
