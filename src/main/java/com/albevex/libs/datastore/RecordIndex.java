package com.albevex.libs.datastore;

/** An empty record index; TextIndex holds one and reads nothing from it. */
public final class RecordIndex {
}
