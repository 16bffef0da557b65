/*
 * Generic table contract: list, map a Cursor row, insert, update, delete by string id, clear,
 * count and close.
 */
package com.nordedex.tw.radio.interfaces;

import android.database.Cursor;

import java.util.List;

public interface IGenericDB<T> {

    List<T> getAll();

    T getRecord(Cursor cursor);

    boolean insert(T item);

    void delete(String id);

    boolean update(T item);

    void clear();

    void close();

    int getCount();


}
