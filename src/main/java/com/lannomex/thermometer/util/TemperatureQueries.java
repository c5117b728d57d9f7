/*
 * Fetches every record whose timestamp lies between DateUtils.startOfDay and DateUtils.endOfDay of
 * time, ordered oldest first.
 */
package com.lannomex.thermometer.util;

import com.lannomex.thermometer.database.TemperatureDao;
import com.lannomex.thermometer.database.TemperatureRecord;

import java.util.List;

public class TemperatureQueries {

    public static List<TemperatureRecord> queryTemperatures(TemperatureDao dao,
                                                            long time) {

        return dao.queryBuilder()
                .where(TemperatureDao.Properties.Timestamp.between(DateUtils.startOfDay(time),
                        DateUtils.endOfDay(time)))
                .orderAsc(TemperatureDao.Properties.Timestamp)
                .list();
    }
}
