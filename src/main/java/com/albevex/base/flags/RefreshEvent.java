package com.albevex.base.flags;

/** Posted when the lists should reload. */
public final class RefreshEvent {
}
