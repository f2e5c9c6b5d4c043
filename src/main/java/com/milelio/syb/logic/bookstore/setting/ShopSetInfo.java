/*
 * Plain holder for one stored shop settings row: jump flag and read tip.
 */
package com.milelio.syb.logic.bookstore.setting;

public class ShopSetInfo {
    public boolean need_jump = true;
    public int read_tip;
}
