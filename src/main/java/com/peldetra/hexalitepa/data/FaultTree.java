/*
 * A list of FaultList items that finds entries by parent id, returning one level of the fault
 * hierarchy per call.
 */
package com.peldetra.hexalitepa.data;

import java.util.ArrayList;
import java.util.Iterator;

public class FaultTree extends ArrayList<FaultList> {
    private static final int ROOT_NODE = 0;
    private ArrayList<FaultList> list;

    /**
     * Scans every item in list order and collects those whose parent id equals id. When none match
     * it returns null rather than an empty tree, so callers must null-check the result.
     */
    public FaultTree findChildren(int id){
        FaultTree catList = null;
        Iterator<FaultList> iterator = iterator();
        while(iterator.hasNext()){
            FaultList item = iterator.next();
            if(item.getFaultParentId() == id){
                if(catList == null){
                    catList = new FaultTree();
                }
                catList.add(item);
            }
        }
        return catList;
    }

    public FaultTree findRoots(){
        return findChildren(ROOT_NODE);
    }
}
