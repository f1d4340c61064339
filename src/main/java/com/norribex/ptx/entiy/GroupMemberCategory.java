/*
 * Flattens a category name and its member list into one indexed sequence whose first item is the
 * name.
 */
package com.norribex.ptx.entiy;

import java.util.ArrayList;

public class GroupMemberCategory {
    private String categoryName;//类别名称
    private ArrayList<MemberInfo> al;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<MemberInfo> getAl() {
        return al;
    }

    public void setAl(ArrayList<MemberInfo> al) {
        this.al = al;
    }

    /**
     * Position 0 gives the name. Position n gives al index n-1, so with three members, positions 1
     * to 3 give members 0 to 2. With a null list, every later position gives null.
     */
    public Object getItem(int pPosition) {
        if(pPosition == 0){
            return categoryName;
        }
        if(al != null){
            return al.get(pPosition - 1);
        }
        return null;
    }

    /**
     * A null list still counts the heading row, giving a count of 1.
     */
    public int getItemCount(){
        if(al == null){
            return 1;
        }
        return al.size() + 1;
    }
}
