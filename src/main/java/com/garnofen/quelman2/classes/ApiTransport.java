/*
 * Holds one Gson message: an api name, a result string, and a game, a single record or an array of
 * records. @Expose marks each field for a Gson instance that leaves out unexposed fields. The
 * setters store references as given, and clear() resets the object so it can be reused.
 */
package com.garnofen.quelman2.classes;

import com.google.gson.annotations.Expose;

public class ApiTransport {
    @Expose private String api = null;
    @Expose private String result = null;
    @Expose private Game game = null;
    @Expose private Record record = null;
    @Expose private Record[] records = null;

    public String getApi() {
        return api;
    }

    public String getResult() {
        return result;
    }

    public Game getGame() {
        return game;
    }

    public Record getRecord() {
        return record;
    }

    public Record[] getRecords() {
        return records;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setRecords(Record records[]) {
        this.records = records;
    }

    /**
     * Does nothing for null. Otherwise it nulls each slot in place, so any other holder of the
     * same array sees the empty slots too.
     */
    public void clearArray(Object array[]) {
        if (array != null) {
            int cont1;
            for (cont1 = 0; cont1 < array.length; cont1++) {
                array[cont1] = null;
            }
        }
    }
    public void clear() {
        // Empties the array before dropping it, because setRecords stored the caller's own array.
        clearArray(records);
        records = null;
        record = null;
        game = null;
        api = null;
        result = null;
    }
}
