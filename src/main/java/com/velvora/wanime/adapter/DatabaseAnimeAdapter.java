/*
 * Lists the user's favorites, read from FavoriteDatabase, as cards and opens the detail screen for
 * a tapped one. The list is loaded once at construction and reloaded on every
 * notifyDataSetChanged. Each reload also switches MyFavoriteFragment's static empty, loading and
 * list views to match the new count. A tap stores the position in
 * MyFavoriteFragment.selectedPosition and replaces R.id.content_frame with an AnimeDetailFragment
 * for the product, on the back stack.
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
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.cards.FavoriteFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;

import java.util.ArrayList;

public class DatabaseAnimeAdapter extends BaseAdapter
{
    public DatabaseAnimeAdapter()
    {
        loadItems() ;
    }

    ArrayList<AnimeProduct> items ;
    private void loadItems()
    {

        // Opens a fresh database helper per load and closes it once the list has been read; the
        // items reference is replaced each time.
        FavoriteDatabase db = new FavoriteDatabase(AppState.getMainActivity()) ;
        items =  db.getFavorites() ;
        db.close() ;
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


        LayoutInflater l_Inflater     = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new card is inflated on every call; convertView is not reused.
        FavoriteFragment fr = new FavoriteFragment(items.get(position)) ;
        View itemView = fr.createView(l_Inflater,viewGroup,null) ;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                Bundle bundle = new Bundle() ;
                AnimeProduct prodBean = items.get(position) ;
                bundle.putParcelable("singleProduct",  prodBean);
                MyFavoriteFragment.selectedPosition = position ;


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

    @Override
    public void notifyDataSetChanged() {

        // The reload has to come before super so that observers see the fresh list and its new
        // count.
        loadItems() ;
        super.notifyDataSetChanged();



        // show the empty view when there are no favorites, otherwise the list
        if(items.size() <= 0)
        {
            MyFavoriteFragment.emptyView.setVisibility(View.VISIBLE);
            MyFavoriteFragment.loadingView.setVisibility(View.GONE);
            MyFavoriteFragment.listView.setVisibility(View.GONE);
        }
        else
        {

            MyFavoriteFragment.emptyView.setVisibility(View.GONE);
            MyFavoriteFragment.loadingView.setVisibility(View.GONE);
            MyFavoriteFragment.listView.setVisibility(View.VISIBLE);
        }
    }
}
