/*
 * Builds a map from placement name to `Control` out of a JSON object whose values each hold a
 * "control" object, then answers per-placement queries from that map. Keys whose value is not an
 * object, or that lack "control", are left out. Unknown tags give false from `canShow` and -1 from
 * `remainingAttempts`, and `triedShowingPlacement` only logs them.
 */
package com.ralvidor.darkmatter.ads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Placements {

    private static final String CONTROL_KEY = "control";

    /**
     * Only the factory fills this; on a directly constructed instance it stays null and every
     * lookup below throws.
     */
    private Map<String, Control> placementControls = null;

    public static Placements CreatePlacementFromJSONObject(JSONObject placementsJson){
        Ads.MFLog(Ads.LogLevel.Debug,"Placements::CreatePlacementFromJSONObject" + placementsJson.toString());
        Placements newPlace = new Placements();
        Map<String, Control> newControls = new HashMap<String, Control>();
        Iterator<String> itr = placementsJson.keys();
        while(itr.hasNext()) {
            // Each key has its own try block, so a malformed control (such as an unknown
            // `interval_type`) is logged and dropped while the other placements still load.
            try {
                String keyName = itr.next();
                JSONObject placementObj = placementsJson.optJSONObject(keyName);
                if(placementObj != null){
                    JSONObject controlJSON = placementObj.optJSONObject(CONTROL_KEY);
                    if(controlJSON != null){
                        newControls.put(keyName, Control.CreateControlFromJSONObject(controlJSON));
                    }
                }
            }
            catch(Exception e){
                Ads.MFLog(Ads.LogLevel.Error, "Placements::CreatePlacementFromJSONObject - ex - " + e.toString());
            }
        }
        newPlace.placementControls = newControls;
        return newPlace;
    }

    public boolean canShow(String placementTag){
        Ads.MFLog(Ads.LogLevel.Debug,"Placements::canShow");
        boolean retVal = false;
        // A tag missing from the map is treated as not showable rather than unrestricted.
        if(placementControls.containsKey(placementTag)){
            Control tagControl = placementControls.get(placementTag);
            if(tagControl != null){
                retVal = tagControl.canRun();
            }
        }else{
            Ads.MFLog(Ads.LogLevel.Error, "Placements::canShow - fail - placementTag not in placement controls");
        }
        return retVal;
    }

    public int remainingAttempts(String placementTag){
        // -1 marks an unknown placement, distinct from 0, which means the placement is ready to
        // show.
        int i = -1;
        if(placementControls.containsKey(placementTag)){
            Control tagControl = placementControls.get(placementTag);
            if(tagControl != null){
                i = tagControl.remainingAttempts();
            }
        }
        return i;
    }

    /**
     * Counts one attempt against the placement's interval; callers must call this per attempt, or
     * `canShow` never changes.
     */
    public void triedShowingPlacement(String placementTag){
        //run the control
        if(placementControls.containsKey(placementTag)){
            Control tagControl = placementControls.get(placementTag);
            if(tagControl != null){
                tagControl.run();
            }
            else{
                Ads.MFLog(Ads.LogLevel.Debug, "Placements::triedShowingPlacement - fail - tagControl == null");
            }
        }
        else{
            Ads.MFLog(Ads.LogLevel.Debug, "Placements::triedShowingPlacement - fail - placementControls does not contain a reference for placement:" + placementTag);
        }
    }

}
