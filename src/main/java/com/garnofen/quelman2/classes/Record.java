/*
 * Gson-exposed high-score entry that ties a player name and score to a game id, along with an id,
 * a position, a data string and a user id. The getters for idGame and nom go through
 * StringUtils.notNull and their setters through StringUtils.copy with a limit of 12. The other
 * fields are stored and returned as given.
 */
package com.garnofen.quelman2.classes;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class Record {

    @Expose
    private int id = 0;
    @Expose
    private String idGame = null;
    @Expose
    private String nom = null;
    /**
     * Kept as a long in the serialized form, though getPunts and setPunts use int.
     */
    @Expose
    private long punts = 0L;
    @Expose
    private String data = null;
    @Expose
    private int posicio = 0;
    @Expose
    private String idUser = null;

    @Override
    public String toString() {
        return "RECORD." + id;
    }

    public int getId() {
        return id;
    }

    public String getIdGame() {
        return StringUtils.notNull(idGame);
    }

    public String getNom() {
        return StringUtils.notNull(nom);
    }

    public String getData() {
        return data;
    }

    public int getPunts() {
        return (int)punts;
    }

    public int getPosicio() {
        return posicio;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdGame(String idGame) {
        this.idGame = StringUtils.copy(idGame, 12);
    }

    public void setNom(String nom) {
        this.nom = StringUtils.copy(nom, 12);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPunts(int punts) {
        this.punts = punts;
    }

    public void setPosicio(int posicio) {
        this.posicio = posicio;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }
}
