/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapDatabase: the map file of a map view. Only the header's bounding box is read (the binary
 * map format: a 20-byte magic "mapsforge binary OSM", header size, version, file size and date,
 * then min/max latitude and longitude as big-endian microdegrees). Without a readable file the
 * box is the whole world.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.model.BoundingBox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MapDatabase {

    private static final String MAGIC = "mapsforge binary OSM";
    private static final BoundingBox WORLD = new BoundingBox(-90, -180, 90, 180);

    private MapFileInfo mapFileInfo = new MapFileInfo(WORLD);

    /** Opens the file; false (and the world box) if it is not a readable map file. */
    boolean openFile(File file) {
        closeFile();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
                return false;
            }
            in.readInt(); // header size
            in.readInt(); // file version
            in.readLong(); // file size
            in.readLong(); // date of creation
            double minLat = in.readInt() / 1E6;
            double minLon = in.readInt() / 1E6;
            double maxLat = in.readInt() / 1E6;
            double maxLon = in.readInt() / 1E6;
            mapFileInfo = new MapFileInfo(new BoundingBox(minLat, minLon, maxLat, maxLon));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing more to read.
                }
            }
        }
    }

    void closeFile() {
        mapFileInfo = new MapFileInfo(WORLD);
    }

    public MapFileInfo getMapFileInfo() {
        return mapFileInfo;
    }
}
