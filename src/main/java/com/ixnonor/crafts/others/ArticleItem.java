/*
 * Plain data holder for one article. Each field is set and read through a matching setter and
 * getter, with no checks and no defaults, so a field that is never set stays null.
 */
package com.ixnonor.crafts.others;

import java.util.ArrayList;

/**
 * One article of the feed: title, author, id, cover image, hashtags (JSON array text), paragraphs,
 * paragraph images and the share link made for it.
 */
public class ArticleItem {
    private String title;
    private String author;
    private String id;
    private String image;
    /**
     * Stored as unparsed text; anyone reading it parses it themselves.
     */
    private String hashtags;
    private ArrayList<String> description;
    private ArrayList<String> images;
    private String shortLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHashtags() {
        return hashtags;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public ArrayList<String> getDescription() {
        return description;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
     * here.
     */
    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Kept by reference like description, so the caller and this item share the same list.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }
}
