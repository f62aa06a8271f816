/*
 * Gson model of a document's name, URL and id, read through getters only, with fields filled from
 * the named JSON keys.
 */
package com.peldetra.hexalitepa.ui.login;

import com.google.gson.annotations.SerializedName;

public class DocumentInfo {

    @SerializedName("documentName")
    private String documentName;

    @SerializedName("documentUrl")
    private String documentUrl;

    @SerializedName("id")
    private int id;

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public int getId() {
        return id;
    }
}
