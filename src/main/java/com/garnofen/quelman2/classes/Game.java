/*
 * Gson-exposed game identity made of an id and a name. The getters pass the fields through
 * StringUtils.notNull, setNom stores StringUtils.copy with a limit of 40, and toString puts GAME.
 * before the raw id.
 */
package com.garnofen.quelman2.classes;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class Game {

    @Expose
    private String id = null;
    @Expose
    private String nom = null;

    @Override
    public String toString() {
        return "GAME." + id;
    }

    public String getId() {
        return StringUtils.notNull(id);
    }

    public String getNom() {
        return StringUtils.notNull(nom);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNom(String nom) {
        this.nom = StringUtils.copy(nom, 40);
    }

}
