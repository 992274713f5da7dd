/*
 * Holds static settings for StoreRegistry that the whole process shares. The access mode starts as
 * READONLY.
 */
package com.albevex.libs.datastore;

/**
 * Where StoreRegistry opens its files and how. basePath is prefixed as is, so it must end with a
 * separator.
 */
public final class StoreConfig {
	public static String basePath = "";
	public static FileStore.AccessMode accessMode = FileStore.AccessMode.READONLY;
}
