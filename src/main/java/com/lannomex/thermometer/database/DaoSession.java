/*
 * Builds one TemperatureDao per session from the master's shared config map, gives it its own
 * identity scope, and exposes it through getTemperatureDao.
 */
package com.lannomex.thermometer.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig temperatureDaoConfig;

    private final TemperatureDao temperatureDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that each session gets its own identity scope rather than one
        // held in the master's shared map.
        temperatureDaoConfig = daoConfigMap.get(TemperatureDao.class).clone();
        temperatureDaoConfig.initIdentityScope(type);

        temperatureDao = new TemperatureDao(temperatureDaoConfig, this);

        // Lets the generic session methods, such as insert(entity), route TemperatureRecord
        // objects to this DAO.
        registerDao(TemperatureRecord.class, temperatureDao);
    }

    public TemperatureDao getTemperatureDao() {
        return temperatureDao;
    }
}
