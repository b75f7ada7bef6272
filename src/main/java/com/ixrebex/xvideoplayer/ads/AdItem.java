/*
 * Holds an ad entry's id and name with accessors, plus a priority that only toString reports, in
 * the form [id:x ,name ,priority].
 */
package com.ixrebex.xvideoplayer.ads;

public class AdItem {
    private String id;
    private String name;
    private int priority;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "[id:"+id+" ,"+name+" ,"+priority+']';
    }
}
