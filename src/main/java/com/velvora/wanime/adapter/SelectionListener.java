/*
 * Callback that receives the selected genre names as the keys of a map.
 */
package com.velvora.wanime.adapter;

import java.util.HashMap;

public interface SelectionListener
{
    void onSelectionChanged(HashMap<String,String> tags) ;
}
