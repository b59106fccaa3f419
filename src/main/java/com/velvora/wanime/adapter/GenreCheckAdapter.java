/*
 * Genre names and their values are copied from AppState.genreLocations once, in the constructor,
 * so later changes to that map do not appear. Each row is a GenreItemFragment built with its name,
 * value and checked state from checkedGenres. Tapping anywhere on the row toggles its checkbox,
 * whose listener updates checkedGenres and passes that same live map to the listener. Only the
 * map's keys matter, which fits how AnimeListAdapter's tag filter reads the map it is given.
 */
package com.velvora.wanime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.cards.GenreItemFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Checkbox list of every key in AppState.genreLocations, sorted by name. It tracks which genres are
 * checked and reports each change to the listener.
 */
public class GenreCheckAdapter extends BaseAdapter
{

    public ArrayList<String> genres = new ArrayList<String> () ;
    /**
     * values holds the AppState.genreLocations value for each key at the same index as in genres; getView
     * relies on the two lists staying aligned.
     */
    private ArrayList<String> values = new ArrayList<String>() ;
    /**
     * Keys are the checked genre names; every value is an empty string.
     */
    public HashMap<String,String> checkedGenres = new HashMap<String,String>();

    public SelectionListener listener ;
    public GenreCheckAdapter(SelectionListener listener)
    {
           this.listener = listener ;
        for(String keyGenre : AppState.genreLocations.keySet())
        {
            genres.add(keyGenre) ;
        }

        Collections.sort(genres)    ;

        for(String keyGenre : genres)
        {
            // Filled after sorting so each value lines up with its sorted key.
            values.add(AppState.genreLocations.get(keyGenre)) ;
        }
    }

    @Override
    public int getCount() {
        return genres == null ? 0 : genres.size() ;
    }

    @Override
    public Object getItem(int i) {
        return genres.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        LayoutInflater l_Inflater     = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        GenreItemFragment itemFragment = new GenreItemFragment(genres.get(position),values.get(position),checkedGenres.containsKey(genres.get(position)) ) ;

        View v = itemFragment.createView(l_Inflater,viewGroup,null) ;


        final CheckBox checkBox = itemFragment.checkBox ;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires its change listener, so a row tap and a direct box tap
                // update the map the same way.
                checkBox.toggle();
            }
        });

        // Attached after the card is built, so whatever checked state is set while building is not
        // reported as a change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    checkedGenres.put(genres.get(position),"") ;
                }
                else
                {
                    checkedGenres.remove(genres.get(position)) ;
                }
                listener.onSelectionChanged(checkedGenres);
            }
        });

        return v ;

    }
}
