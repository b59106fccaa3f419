/*
 * Shows one anime's episodes as cards and filters them by title text. Unless includeHidden is set,
 * it also hides episodes found in FavoriteDatabase under AnimeDetailFragment.animeKey. Only the
 * filter applies that hidden rule: until it first runs, shownEpisodes is the full list passed in.
 * Each filter run opens the database, checks every candidate episode by title and closes it, then
 * publishResults replaces shownEpisodes. Tapping a card either plays the episode in
 * VideoPlayerFragment or launches a browser video search, depending on AppState.broadcast and the
 * episode's play mode.
 */
package com.velvora.wanime.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.EpisodeProduct;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.VideoPlayerFragment;
import com.velvora.wanime.cards.EpisodeCardFragment;
import com.velvora.wanime.details.EpisodeListFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends BaseAdapter implements Filterable
{


    /**
     * Both lists start as the same object as itemList; the filter never changes allEpisodes, so
     * every search starts from the full list.
     */
    public EpisodeListAdapter(ArrayList<EpisodeProduct> itemList)
    {
        this.shownEpisodes = itemList ;
        this.allEpisodes = itemList ;
    }
    private ArrayList<EpisodeProduct> shownEpisodes ;
    private ArrayList<EpisodeProduct> allEpisodes ;
    /**
     * Read only inside performFiltering, so a change is seen on the next filter call.
     */
    private boolean includeHidden = false ;

    public void setIncludeHidden(boolean includeHidden)
    {
        this.includeHidden = includeHidden ;
    }


    @Override
    public int getCount() {
        return shownEpisodes == null ? 0 : shownEpisodes.size() ;
    }

    @Override
    public Filter getFilter() {



        Filter f = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase() ;
                FilterResults filterResults = new FilterResults() ;

                // episodes found in the database are skipped unless includeHidden is set
                FavoriteDatabase database = new FavoriteDatabase(AppState.getMainActivity()) ;
                List<EpisodeProduct> totalList = new ArrayList<EpisodeProduct>();

                if(constraint != null)
                {

                    List<EpisodeProduct> matchList = new ArrayList<EpisodeProduct>();
                    List<EpisodeProduct> containsList = new ArrayList<EpisodeProduct>() ;

                    // Titles starting with the text come first, then titles that only contain it,
                    // each group in list order. With "ep 1", "Ep 10" and "Ep 1" form the first
                    // group, and "Bonus ep 1" joins the second only if it is not hidden.
                    if(constraint.toString().length() != 0)
                    {
                        for(EpisodeProduct product : allEpisodes)
                        {
                            if(product.getTitle().toLowerCase().startsWith(constraint.toString()) )
                            {
                                // The lookup uses the static animeKey, so it must already hold the
                                // key of the anime these episodes belong to.
                                if(!includeHidden && database.findEpisode(AnimeDetailFragment.animeKey,product.getTitle()) != null)
                                        continue ;

                                matchList.add(product) ;
                            }
                            else
                            {
                                containsList.add(product) ;
                            }
                        }

                        for(EpisodeProduct product : containsList)
                        {
                            if(product.getTitle().toLowerCase().contains(constraint.toString()))
                            {
                                if(!includeHidden && database.findEpisode(AnimeDetailFragment.animeKey,product.getTitle()) != null)
                                        continue ;

                                matchList.add(product) ;
                            }

                        }

                        totalList = matchList ;

                    }
                    else
                    {
                        // Empty text keeps every episode that is not hidden, in original order.
                        for(EpisodeProduct product : allEpisodes)
                        {
                            if(!includeHidden && database.findEpisode(AnimeDetailFragment.animeKey,product.getTitle()) != null)
                                    continue ;

                            totalList.add(product) ;

                        }
                    }

                    filterResults.values = totalList;
                    filterResults.count = totalList.size();
                }
                else
                {
                    List<EpisodeProduct> myList = new ArrayList<EpisodeProduct>() ;
                    for(EpisodeProduct product : allEpisodes)
                    {
                        if(!includeHidden && database.findEpisode(AnimeDetailFragment.animeKey,product.getTitle()) != null)
                            continue ;

                        myList.add(product)  ;
                    }

                    filterResults.values = myList;
                    filterResults.count = myList.size();
                }

                // Closed after both branches, so one connection serves every lookup in this run.
                if(database != null)
                    database.close() ;

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Every branch above yields an ArrayList, so this cast holds.
                shownEpisodes = (ArrayList<EpisodeProduct>) results.values;

                notifyDataSetChanged();
            }
        } ;

        return  f ;
    }

    @Override
    public Object getItem(int i) {
        return shownEpisodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        LayoutInflater l_Inflater     = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final EpisodeProduct episode = (EpisodeProduct) getItem(position) ;
        // A fresh card per call; the final episode captured here is what the tap handler plays or
        // searches for.
        View itemView = new EpisodeCardFragment(episode).createView(l_Inflater,viewGroup,null) ;


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In-app playback happens only when AppState.broadcast and the episode's play mode
                // both equal 1; any other pair opens a web video search.
                if(AppState.broadcast == 1 && episode.getPlayMode() == 1)
                {

                    Bundle bundle = new Bundle() ;
                    bundle.putParcelable("singleProduct",  episode);
                    // Recorded only on the in-app path; the web search leaves the position
                    // untouched.
                    EpisodeListFragment.selectedPosition = position ;


                    VideoPlayerFragment fr = new VideoPlayerFragment() ;

                    fr.setArguments(bundle) ;

                    FragmentTransaction fragmentTransaction = AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fr, "pdt_detail_fragment") ;
                    // Uses its own back-stack name rather than the list tag used by the anime
                    // adapters.
                    fragmentTransaction.addToBackStack("pdt_detail_fragment") ;

                    fragmentTransaction.commit() ;

                }
                else
                {
                    // fall back to a web video search for the episode
                    String url = "http://www.google.com/#q=" + URLEncoder.encode(episode.getTitle() + " Anime") + "&tbm=vid";


                    // URLEncoder.encode uses the platform default charset and turns spaces into
                    // '+', so the title "Episode 3" becomes "Episode+3+Anime" in the query.
                    Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // ACTION_VIEW with an http URI hands the search off to an app that handles web
                    // links.
                    AppState.getMainActivity().startActivity(request);
                }
            }
        });
        return itemView ;
    }

    @Override
    public void notifyDataSetChanged() {

        // Adds nothing to the base behavior; the list is not reloaded here.
        super.notifyDataSetChanged() ;
    }
}
