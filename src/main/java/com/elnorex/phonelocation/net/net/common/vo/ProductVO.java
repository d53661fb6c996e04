/*
 * Read-only product entry, apart from the checked flag.
 */
package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A VIP product; price in yuan.
 */
public class ProductVO {
    private long id;
    private String name;
    /**
     * Kept as the server's text rather than a number, so nothing is rounded or reformatted here.
     */
    private String price;
    /**
     * The only field with a setter, so it can be toggled after parsing.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
