/*
 * Turns a JSON document into tyre sizes. readJsonStream reads the whole stream into one string,
 * parses it and passes the root object to readTyresArray. readTyresArray walks the "Tyres" array
 * and maps the keys Felge, Name and Umfang to rim, name and circumference.
 */
package com.pelnovik.rehoileriq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class TyreReader {
    public List<TyreDimension> readJsonStream(InputStream inputStream) throws IOException {

        // Lines are joined without their breaks, which JSON parsing does not need.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        try {
            JSONObject jObject = new JSONObject(sb.toString());

            return readTyresArray(jObject);
        }
        catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    public List<TyreDimension> readTyresArray(JSONObject jObj) throws IOException {
        List<TyreDimension> tyres = new ArrayList<>();

        try {
            JSONArray jsonArray = jObj.getJSONArray("Tyres");

            // An entry with a missing key or a wrong type ends the loop. Tyres parsed before it
            // are kept and later ones are dropped.
            try {
                for (int pos = 0; pos < jsonArray.length(); pos++) {
                    JSONObject arrayObject = jsonArray.getJSONObject(pos);
                    int rim = arrayObject.getInt("Felge");
                    String name = arrayObject.getString("Name");
                    int circ = arrayObject.getInt("Umfang");

                    TyreDimension t = new TyreDimension(rim, name, circ);
                    tyres.add(t);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } catch (Exception e) {
            // A missing "Tyres" array gives an empty list, not null.
            Timber.e(e);
        }

        return tyres;
    }
}
