/*
 * Value object for movies from outside feeds, passed to SingleMovie as the "movie" extra.
 * SingleMovie reads its title, avatar, intro, votes, rating and trailer URL.
 */
package com.dravetix.bboptv.app.entities;

import java.io.Serializable;

/**
 * A movie from an outside feed (the cinema chain's or the movie database's), filled through its
 * setters. local marks the cinema chain's films.
 */
public class ThirdPartyMovies implements Serializable {
    private int id, votes;
    /**
     * On the source's scale; SingleMovie halves it for its star bar.
     */
    private double rating;
    private boolean local;
    /**
     * avatar is loaded as an image URL and trailler is opened as a link; a null or empty trailler
     * hides the trailer button.
     */
    private String title, avatar, intro, trailler;

    public void setId(int id) {
        this.id = id;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTrailler() {
        return trailler;
    }

    public void setTrailler(String trailler) {
        this.trailler = trailler;
    }
}
