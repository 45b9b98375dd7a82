/*
 * Reads the work header fields as strings; _rid and tk_type keep their JSON spellings, so their
 * accessors come out as get_rid and getTk_type.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** Work header of a homework JSON: {_rid, tk_type, id}. */
public class WisdomWorkEntity {
    private String _rid;
    private String tk_type;
    private String id;

    public String get_rid() { return _rid; }
    public void set_rid(String _rid) { this._rid = _rid; }
    public String getTk_type() { return tk_type; }
    public void setTk_type(String tk_type) { this.tk_type = tk_type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
