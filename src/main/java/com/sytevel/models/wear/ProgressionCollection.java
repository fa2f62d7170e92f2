package com.sytevel.models.wear;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's progressions over the year, one per stat.
 */
public class ProgressionCollection {
    public List<ProgressionData> dataList = new ArrayList<>();

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }
}
