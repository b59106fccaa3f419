/*
 * Backs the searchable, tag-filterable anime list: it starts with every product in
 * AppState.animeList, sorted, and lets an Android Filter narrow that to visibleItems. Callers set
 * the selected genres with setTagFilter before running the filter. Each run combines the text
 * constraint with the tag set, and publishResults swaps in the new list and refreshes the view.
 * Tapping a card records its position in AnimeListFragment.selectedPosition and opens an
 * AnimeDetailFragment for that product.
 */
package com.velvora.wanime.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.cards.AnimeCardFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AnimeListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Rows shown right now; getCount, getItem and getView read only this list, so positions are
     * indexes into the filtered result.
     */
    List<AnimeProduct> visibleItems = new ArrayList<AnimeProduct>() ;
    List<AnimeProduct> allItems = new ArrayList<AnimeProduct>() ;
    /**
     * Selected genres, of which only the keys are read; null or an empty map turns tag filtering
     * off.
     */
    HashMap<String,String> tagFilter ;


    public AnimeListAdapter()
    {
        loadItems() ;
        // Until the first filter run, the visible list is the very same object as allItems.
        visibleItems = allItems ;
    }


    void loadItems()
    {
        // Assignment keeps the shared list rather than a copy, so the sort below reorders
        // AppState.animeList itself by AnimeProduct's natural ordering.
        allItems = AppState.animeList ;
        Collections.sort(allItems) ;
    }

    public void setTagFilter(HashMap<String,String> tagMap)
    {
         // Stored by reference and read only while filtering, so a change takes effect on the next
         // filter call, not immediately.
         this.tagFilter = tagMap ;
    }



    @Override
    public int getCount() {
        return visibleItems == null ? 0 : visibleItems.size() ;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                constraint = constraint.toString().toLowerCase() ;
                FilterResults filterResults = new FilterResults() ;

                if(constraint != null)
                {

                    List<AnimeProduct> matchList = new ArrayList<AnimeProduct>();
                    List<AnimeProduct> containsList = new ArrayList<AnimeProduct>() ;
                    List<AnimeProduct> completeList = new ArrayList<AnimeProduct>();


                    if(constraint.toString().length() != 0)
                    {
                        // titles starting with the text come first, then titles that only contain it
                        for(AnimeProduct product : allItems)
                        {

                                if(product.getTitle().toLowerCase().startsWith(constraint.toString()) )
                                {
                                    matchList.add(product) ;
                                }
                                else
                                {
                                    containsList.add(product) ;
                                }
                        }

                        // Example with constraint "moon": "Moon Blade" goes straight into
                        // matchList, "Blue Moon" lands in containsList and is appended here, and
                        // "Star Sea" is dropped, giving the order Moon Blade, Blue Moon.
                        for(AnimeProduct product : containsList)
                        {
                            if(product.getTitle().toLowerCase().contains(constraint.toString()))
                            {
                                matchList.add(product) ;
                            }

                        }
                    }
                    else
                    {
                        // An empty constraint keeps every product, and this assignment means the
                        // tag step below walks allItems directly.
                        matchList = allItems ;
                    }

                    // keep only products that carry every selected tag
                    if(tagFilter != null && tagFilter.size() > 0)
                    {

                        for(AnimeProduct animeProduct : matchList)
                        {
                            List<String> tags = animeProduct.getGenres() ;
                            // Products with no genres can never satisfy a non-empty tag filter and
                            // are skipped.
                            boolean isTagExist = tags != null && tags.size() >0 ;
                            if(!isTagExist)
                                continue ;
                            // Counts how many of the product's genres are selected keys. With
                            // {Action, Comedy} selected, genres [Action, Drama, Comedy] reach 2
                            // and the product is kept, while [Action, Drama] stop at 1 and the
                            // product is dropped.
                            int match = 0 ;
                            for(String tag : tags)
                            {
                                if(tagFilter.containsKey(tag))
                                    match++ ;

                                // Stops scanning once every selected tag has been seen.
                                if(match == tagFilter.size())
                                    break ;
                            }
                            if(match == tagFilter.size())
                            {
                                completeList.add(animeProduct) ;
                            }
                        }
                     }
                    else
                    {
                         // With no tags selected the text result passes through unchanged,
                         // possibly as allItems itself.
                         completeList = matchList ;
                    }

                    filterResults.values = completeList;
                    filterResults.count = completeList.size();
                }
                else
                {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }



                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering finishes on a worker thread, so the
                // list is swapped where the ListView reads it.
                visibleItems = (List<AnimeProduct>)results.values;
                notifyDataSetChanged();
            }
        };
        return  filter;
    }

    @Override
    public Object getItem(int i) {
        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {

        LayoutInflater l_Inflater     = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AnimeCardFragment fr = new AnimeCardFragment((AnimeProduct)getItem(position)) ;
        View itemView = fr.createView(l_Inflater,viewGroup,null) ;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle() ;

                AnimeProduct prodBean = (AnimeProduct)getItem(position) ;
                bundle.putParcelable("singleProduct",  prodBean);
                // Position within the filtered list, not within allItems.
                AnimeListFragment.selectedPosition = position ;


                Fragment fr = new AnimeDetailFragment(prodBean.getKey()) ;
                fr.setArguments(bundle);

                FragmentTransaction fragmentTransaction = AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fr, "AnimeDetails") ;
                fragmentTransaction.addToBackStack(AnimeListFragment.listTag) ;

                fragmentTransaction.commit() ;

            }
        });
        return itemView ;
    }


}
