/*
 * Shows landmark records as cards in a RecyclerView and handles taps, long presses and deletions
 * on them. onBindViewHolder fills each card with a title, a description and an icon chosen from
 * the record's image file name. A tap opens GetLandmark with the record's fields, and a long press
 * opens a bottom sheet. Confirming delete in that sheet starts a background POST of the record's
 * id to the server and removes the row from contactList at once, without waiting for the reply.
 * POI_ID and position1 carry the pressed row from the long press to the delete, so they must be
 * set before openBottomSheet runs. animateTo turns contactList into a new list through remove, add
 * and move steps, notifying the adapter at each one.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

public class LandmarkAdapter extends RecyclerView
        .Adapter<LandmarkAdapter.ContactViewHolder> {
    private List<LandmarkInfo> visibleObjects;
    private List<LandmarkInfo> allObjects;
    /**
     * The list that getItemCount, onBindViewHolder, the delete path and animateTo all read and
     * change. The constructor keeps the caller's reference rather than a copy, so every removal,
     * insertion or move here also changes the caller's list.
     */
    private List<LandmarkInfo> contactList;
    /**
     * Used to inflate the bottom sheet and to create its Dialog, so it has to be a context that
     * can show dialogs.
     */
    private Context mContext;
    public String geofence_id, POI_ID;
    public static LandmarkList listt;



    public LandmarkAdapter(Context mContext, List<LandmarkInfo> contactList) {
        this.contactList = contactList;
        this.mContext = mContext;
    }

    /**
     * Copies every entry of contactList into a fresh visibleObjects list, then asks for all rows
     * to be rebound.
     */
    public void flushFilter() {
        visibleObjects = new ArrayList<>();
        visibleObjects.addAll(contactList);
        notifyDataSetChanged();
    }

    /**
     * Counts contactList, the same list onBindViewHolder indexes, so each position from 0 to size
     * minus 1 refers to an entry that exists.
     */
    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Looks up the card's views once per inflated row, so a recycled row can be refilled without
     * searching the layout again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView landmarkname;
        protected TextView description;
        protected ImageView landmarkImage;
        public CardView mCardView;

        public ContactViewHolder(View v) {
            super(v);
            landmarkname = (TextView) v.findViewById(R.id.landmarkname);
            description = (TextView) v.findViewById(R.id.description);
            landmarkImage = (ImageView) v.findViewById(R.id.landmarkImage);
            mCardView = (CardView) v.findViewById(R.id.card_view);
            // onBindViewHolder later sets its own click listener on the same card, and that
            // listener replaces this one.
            mCardView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag is the adapter position that onBindViewHolder stores on the card.
            int position = (Integer) v.getTag();
        }
    }

    /**
     * The same drawables as the cases in onBindViewHolder's switch, in the same order, with the
     * fallback etaflag2 as the last entry.
     */
    int arr_images[] = {

            R.drawable.administrativeboundary,
            R.drawable.airport,
            R.drawable.airport_runway,
            R.drawable.alligator,
            R.drawable.amphitheater,
            R.drawable.apartment,
            R.drawable.artgallery,
            R.drawable.atm,
            R.drawable.bank,
            R.drawable.barbecue,
            R.drawable.barber,
            R.drawable.beach,
            R.drawable.busstop,
            R.drawable.cafetaria,
            R.drawable.carrental,
            R.drawable.carwash,
            R.drawable.chiropractor,
            R.drawable.church,
            R.drawable.coffee,
            R.drawable.company,
            R.drawable.departmentstore,
            R.drawable.fillingstation,
            R.drawable.fitness,
            R.drawable.ghosttown,
            R.drawable.hospital_building,
            R.drawable.house,
            R.drawable.lake,
            R.drawable.landmark,
            R.drawable.library,
            R.drawable.mall,
            R.drawable.market,
            R.drawable.medicalstore,
            R.drawable.monument,
            R.drawable.theater,
            R.drawable.parkandride,
            R.drawable.pizzaria,
            R.drawable.postal,
            R.drawable.prison,
            R.drawable.train,
            R.drawable.restaurant,
            R.drawable.road,
            R.drawable.harbor,
            R.drawable.school,
            R.drawable.supermarket,
            R.drawable.taxi,
            R.drawable.telephone,
            R.drawable.university,
            R.drawable.warehouse,
            R.drawable.water,
            R.drawable.workoffice,
            R.drawable.bread,
            R.drawable.butcher,
            R.drawable.conveniencestore,
            R.drawable.daycare,
            R.drawable.dentist,
            R.drawable.fastfood,
            R.drawable.foodtruck,
            R.drawable.grocery,
            R.drawable.kiosk,
            R.drawable.highschool,
            R.drawable.jazzclub,
            R.drawable.jewelry,
            R.drawable.kayak,
            R.drawable.museum_art,
            R.drawable.museum_science,
            R.drawable.outlet,
            R.drawable.planetarium,
            R.drawable.sandwich,
            R.drawable.stadium,
            R.drawable.spa,
            R.drawable.teahouse,
            R.drawable.tennis,
            R.drawable.workshop,
            R.drawable.zoo,
            R.drawable.etaflag2,
    };

    // -----------------------------------------------------set recyclerView --------------------------------------------------------------------


    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        // li is final so the click and long-click listeners below can capture it, and each of them
        // acts on this record and not on a position that may have shifted.
        final LandmarkInfo li = contactList.get(i);
        contactViewHolder.landmarkname.setText(li.description);

        // With no shortName the title is the description; otherwise the radius text is appended,
        // so shortName "Depot" with radius "2" shows "Depot (2 km.)".
        if (li.shortName == null) {
            contactViewHolder.landmarkname.setText(li.description);
        } else {
            contactViewHolder.landmarkname.setText(li.shortName + " (" + li.radius + " km.)");
        }

        contactViewHolder.description.setText(li.description);


        String imagename = li.ImageName;

        // Maps an image file name to a bundled drawable. The match is exact and case-sensitive, so
        // "Bank.png" or any name that is not listed gets etaflag2. Switching on a String throws
        // NullPointerException when ImageName is null, so every record needs a non-null ImageName.
        switch (imagename) {
            case "administrativeboundary.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.administrativeboundary);
                break;
            case "airport.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.airport);
                break;
            case "airport_runway.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.airport_runway);
                break;
            case "alligator.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.alligator);
                break;
            case "amphitheater.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.amphitheater);
                break;
            case "apartment.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.apartment);
                break;
            case "artgallery.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.artgallery);
                break;
            case "atm.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.atm);
                break;
            case "bank.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.bank);

                break;
            case "barbecue.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.barbecue);

                break;
            case "barber.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.barber);

                break;
            case "beach.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.beach);

                break;
            case "busstop.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.busstop);

                break;
            case "cafetaria.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.cafetaria);

                break;
            case "carrental.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.carrental);

                break;
            case "carwash.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.carwash);

                break;
            case "chiropractor.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.chiropractor);

                break;
            case "church.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.church);

                break;
            case "coffee.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.coffee);

                break;
            case "company.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.company);

                break;
            case "departmentstore.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.departmentstore);

                break;
            case "fillingstation.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.fillingstation);

                break;
            case "fitness.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.fitness);

                break;
            case "ghosttown.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.ghosttown);

                break;
            case "hospital_building.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.hospital_building);

                break;
            case "house.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.house);

                break;
            case "lake.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.lake);

                break;
            case "landmark.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.landmark);

                break;
            case "library.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.library);

                break;
            case "mall.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.mall);

                break;
            case "market.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.market);

                break;
            case "medicalstore.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.medicalstore);

                break;
            case "monument.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.monument);

                break;
            case "theater.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.theater);

                break;
            case "parkandride.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.parkandride);

                break;
            case "pizzaria.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.pizzaria);

                break;
            case "postal.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.postal);

                break;
            case "prison.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.prison);

                break;
            case "train.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.train);

                break;
            case "restaurant.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.restaurant);

                break;
            case "road.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.road);

                break;
            case "harbor.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.harbor);

                break;
            case "school.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.school);

                break;
            case "supermarket.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.supermarket);

                break;
            case "taxi.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.taxi);

                break;
            case "telephone.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.telephone);

                break;
            case "university.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.university);

                break;
            case "warehouse.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.warehouse);

                break;
            case "water.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.water);

                break;
            case "workoffice.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.workoffice);

                break;
            case "bread.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.bread);

                break;
            case "butcher.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.butcher);

                break;
            case "conveniencestore.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.conveniencestore);

                break;
            case "daycare.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.daycare);

                break;
            case "dentist.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.dentist);

                break;
            case "fastfood.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.fastfood);

                break;
            case "foodtruck.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.foodtruck);

                break;
            case "grocery.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.grocery);

                break;
            case "kiosk.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.kiosk);

                break;
            case "highschool.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.highschool);
                break;
            case "jazzclub.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.jazzclub);
                break;
            case "jewelry.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.jewelry);

                break;
            case "kayak.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.kayak);

                break;
            case "museum_art.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.museum_art);

                break;
            case "museum_science.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.museum_science);

                break;
            case "outlet.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.outlet);

                break;
            case "planetarium.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.planetarium);

                break;
            case "sandwich.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.sandwich);

                break;
            case "stadium.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.stadium);

                break;
            case "spa.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.spa);

                break;
            case "teahouse.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.teahouse);

                break;
            case "tennis.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.tennis);

                break;
            case "workshop.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.workshop);

                break;
            case "zoo.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.zoo);
                break;

            default:
                contactViewHolder.landmarkImage.setImageResource(R.drawable.etaflag2);
                break;
        }

        // Overwritten on every bind, so between binds it holds the id of whichever row was bound
        // last. The long-click listener sets it again for the pressed row before any delete.
        POI_ID = li.landmark_id;

        // Stores the bind-time position for ContactViewHolder.onClick to read back.
        contactViewHolder.mCardView.setTag(i);

        // Replaces the holder's own click listener. The tap sends the full record to GetLandmark.
        contactViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilt on every tap, so it always holds exactly one map: the tapped record.
                poidata = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> poiHashmap = new HashMap<String, String>();
                poiHashmap.put("latitude", li.latitude);
                poiHashmap.put("longitude", li.longitude);
                poiHashmap.put("color", li.colour);
                poiHashmap.put("description", li.description);
                poiHashmap.put("icontype", li.icontype);
                poiHashmap.put("metric", li.metric);
                poiHashmap.put("keywords",li.keywords);
                poiHashmap.put("radius", li.radius);
                poiHashmap.put("id", li.landmark_id);
                poiHashmap.put("imageName", li.ImageName);
                poiHashmap.put("spinnerName", li.spinnerName);
                // Keys whose field is null are still added, with a null value.
                poiHashmap.put("shortName", li.shortName);

                poidata.add(poiHashmap);

                Intent intent7 = new Intent(v.getContext(), GetLandmark.class);
                // ArrayList and HashMap are Serializable, so the list travels as a single
                // serializable extra under "poiData".
                intent7.putExtra("poiData", poidata);
                v.getContext().startActivity(intent7);

            }

        });

        contactViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // position1 is looked up now, since the list may have changed after this row was
                // bound.
                position1 = contactList.indexOf(li);
                // the server delete must target the long-pressed item, not the last bound one
                POI_ID = li.landmark_id;
                openBottomSheet();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach set to false gives the card layout params from the
        // RecyclerView but leaves attaching it to the RecyclerView.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.landmark_card_layout, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * Index in contactList of the long-pressed record. onLongClick sets it and the Yes handler
     * reads it, so it must be a valid index when Yes is pressed.
     */
    public int position1;
    /**
     * Holds the single-record list built by the most recent tap.
     */
    public ArrayList<HashMap<String, String>> poidata;


    /**
     * Shows a full-width sheet at the bottom of the screen with one delete action. Picking it
     * swaps the sheet for a Yes/No confirmation. The sheet acts on whatever POI_ID and position1
     * hold when Yes is pressed, not on values captured here.
     */
    public void openBottomSheet() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_delete, null);
        TextView txtUninstall = (TextView) view.findViewById(R.id.txt_uninstall);
        final Dialog mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // The window exists once content is set. Width fills the screen, height wraps the content,
        // and gravity pins the sheet to the bottom edge.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        txtUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // view.getContext() is the context the sheet was inflated with, so the
                // confirmation does not depend on the sheet, which is dismissed straight after.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Do you really want to delete this POI?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Starts the server delete and returns at once; the local removal below
                        // does not wait for it and is not undone if the request keeps failing.
                        deleteLandmark();
                        // get(position1) picks the record and remove(Object) drops the first equal
                        // entry; a position1 outside 0 to size minus 1 throws
                        // IndexOutOfBoundsException.
                        contactList.remove(contactList.get(position1));
                        // Rebinds every row, so the positions stored as tags are refreshed after
                        // the removal.
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
                mBottomSheetDialog.dismiss();

            }
        });
    }

    /**
     * Sends the current POI_ID to a new task. Each AsyncTask instance can run only once, so a new
     * one is made for every delete.
     */
    public void deleteLandmark() {
        deleteLandmarkAsync getUp = new deleteLandmarkAsync();
        // The task takes POI_ID now, so a later bind or tap does not change what it deletes.
        getUp.execute(POI_ID);
    }


    /**
     * Animates the list from its current contents to the given models.
     */
    public void animateTo(List<LandmarkInfo> models) {
        // The order matters. After removals, every entry left in contactList is also in models.
        // Additions then fill in the missing models, and moves fix the order. For example, going
        // from [A,B,C] to [C,A,D] removes B to give [A,C], adds D at 2 to give [A,C,D], then moves
        // A from 0 to 1 to give [C,A,D].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks from the end so that each removal shifts only indices that have already been checked.
     * contains uses equals, and LandmarkInfo defines none, so entries match only when they are the
     * same object.
     */
    private void applyAndAnimateRemovals(List<LandmarkInfo> newModels) {
        for (int i = contactList.size() - 1; i >= 0; i--) {
            final LandmarkInfo model = contactList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Goes forward through the new list, so when index i is reached, contactList already holds all
     * the models from 0 to i minus 1 and is long enough to insert at i.
     */
    private void applyAndAnimateAdditions(List<LandmarkInfo> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LandmarkInfo model = newModels.get(i);
            if (!contactList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks from the last target position down. Each model that is present but out of place is
     * moved straight to its final index, and models already in place are skipped.
     */
    private void applyAndAnimateMovedItems(List<LandmarkInfo> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LandmarkInfo model = newModels.get(toPosition);
            final int fromPosition = contactList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Changes the list first and then notifies with the same index, so the RecyclerView animates
     * the row that actually left.
     */
    public LandmarkInfo removeItem(int position) {
        final LandmarkInfo model = contactList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * position may equal the current size, which appends; a larger value makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, LandmarkInfo model) {
        contactList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing before adding makes toPosition the final index: moving 0 to 2 in [A,B,C] gives
     * [B,C] and then [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final LandmarkInfo model = contactList.remove(fromPosition);
        contactList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    // -------------------------------------------------------------Delete Landmark Async---------------------------------------------------------------
    private class deleteLandmarkAsync extends AsyncTask<String, String, String> {
        /**
         * Body of the last successful response; stays empty until a request succeeds.
         */
        String response = "";

        @Override
        protected String doInBackground(String... params) {
            // BasicResponseHandler returns the body as a String for statuses below 300. For 300
            // and above it throws HttpResponseException, a ClientProtocolException, which is
            // caught below and leads to a retry.
            ResponseHandler<String> authResponse = new BasicResponseHandler();
            HttpPost postMethod;
            // Retries until a request succeeds or V5GlobalVariables.EXIT_APP is set; null is
            // returned only in the second case.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=deletePOI");
                    try {
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                        // The single form field poilist carries the id passed to execute, which is
                        // POI_ID at the time of the delete.
                        nameValuePairs.add(new BasicNameValuePair("poilist", params[0]));

                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Sends the request with the application-wide FNSApplication.httpContext,
                        // so anything that context holds goes with the delete.
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);

                        ahttp.close();
                        // On a failure the client is closed below and a new one is made next loop.
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    // Reached only after a caught failure; this closes the client before the wait,
                    // and the next pass makes a new one.
                    ahttp.close();

                    // retry after the configured network refresh time, default 10 seconds
                    Integer waitTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (waitTime <= 0) {
                        waitTime = 10000;
                    }
                    // An interrupt here is caught below, logged, and the loop goes straight to
                    // another attempt.
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is the response body, or null when the loop stopped because EXIT_APP was set;
            // comparing with "success".equals handles the null.
            if ("success".equals(result)) {

            } else {

            }
        }
    }

}
