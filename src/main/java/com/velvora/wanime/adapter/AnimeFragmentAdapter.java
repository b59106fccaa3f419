/*
 * Turns a list of AnimeProduct items into summary cards for whichever list fragment owns the
 * adapter, and opens a detail screen when a card is tapped. The owner's concrete type decides two
 * things: whether a card shows genres or the latest episode, and which list class's static
 * selectedPosition records the tap. Each tap builds an AnimeDetailFragment for the product's key
 * and passes the product in a bundle under "singleProduct". That fragment then replaces
 * R.id.content_frame and goes on the back stack.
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

import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.cards.AnimeSummaryCardFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;

import java.util.ArrayList;

public class AnimeFragmentAdapter extends BaseAdapter
{
    /**
     * Held by reference, not copied; getCount treats null as empty, but getItem and getView index
     * into it directly.
     */
    ArrayList<AnimeProduct> items ;
    Fragment owner ;
    public AnimeFragmentAdapter(ArrayList<AnimeProduct> list, Fragment owner)
    {
        items = list ;

        this.owner = owner ;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size() ;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // A new summary card is built on every call, and convertView is never reused.
        LayoutInflater l_Inflater     = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a MostViewedFragment owner shows genres; a LatestUpdateFragment or any other owner
        // shows the latest episode.
        boolean showGenres = false ;
        if(owner instanceof LatestUpdateFragment)
        {
            showGenres = false ;
        }
        else if(owner instanceof MostViewedFragment)
        {
            showGenres = true ;
        }



        AnimeSummaryCardFragment fr = new AnimeSummaryCardFragment(items.get(position),showGenres) ;
        View itemView = fr.createView(l_Inflater,viewGroup,null) ;


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two owner types record the tapped position; any other owner leaves
                // both statics untouched.
                if(owner instanceof LatestUpdateFragment)
                {
                        LatestUpdateFragment.selectedPosition = position ;
                }
                else if(owner instanceof MostViewedFragment)
                {
                    MostViewedFragment.selectedPosition = position ;
                }

                Bundle bundle = new Bundle() ;
                AnimeProduct prodBean = items.get(position);
                bundle.putParcelable("singleProduct",  prodBean);
                Fragment fr = new AnimeDetailFragment(prodBean.getKey()) ;
                fr.setArguments(bundle);

                FragmentTransaction fragmentTransaction = AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fr, "AnimeDetails") ;
                // Pushed under AnimeListFragment.listTag so that Back restores the list fragment
                // this transaction replaced.
                fragmentTransaction.addToBackStack(AnimeListFragment.listTag) ;

                fragmentTransaction.commit() ;

            }
        });
        return itemView ;
    }

}
