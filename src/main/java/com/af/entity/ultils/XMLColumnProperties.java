/*
 * Holds four strings for one column: a name, a database name, a type and a comment. Each is read
 * and written through plain getters and setters with no checks.
 */
package com.af.entity.ultils;

/**
 * Package-private, so only classes in com.af.entity.ultils can use it.
 */
class XMLColumnProperties {
    private String name;
    /**
     * Stored apart from name; any value, null included, is kept as given.
     */
    private String DBName;
    private String type;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDBName() {
        return DBName;
    }

    public void setDBName(String DBName) {
        this.DBName = DBName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
