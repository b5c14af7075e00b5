/*
 * Holds one DAO per table for one database, all built from the master's configurations. Each
 * configuration is cloned and given its own identity scope. Each DAO is created with this session
 * and registered under its entity class, so the generic session methods reach the right DAO.
 */
package com.alsadex.dao;

import com.alsadex.models.ALnsEntityCategory;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one event database. Written by hand in the style of greenDAO's generated code.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lnsModuleDaoConfig;
    private final DaoConfig lnsCategoryDaoConfig;
    private final DaoConfig lnsEntityDaoConfig;
    private final DaoConfig aLnsEntityCategoryDaoConfig;

    private final LnsModuleDao lnsModuleDao;
    private final LnsCategoryDao lnsCategoryDao;
    private final LnsEntityDao lnsEntityDao;
    private final ALnsEntityCategoryDao aLnsEntityCategoryDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity cache per session. Sharing the master's configuration would
        // let two sessions share cached objects.
        lnsModuleDaoConfig = daoConfigMap.get(LnsModuleDao.class).clone();
        // type sets how loaded objects are cached; the no-argument newSession passes
        // IdentityScopeType.Session.
        lnsModuleDaoConfig.initIdentityScope(type);

        lnsCategoryDaoConfig = daoConfigMap.get(LnsCategoryDao.class).clone();
        lnsCategoryDaoConfig.initIdentityScope(type);

        lnsEntityDaoConfig = daoConfigMap.get(LnsEntityDao.class).clone();
        lnsEntityDaoConfig.initIdentityScope(type);

        aLnsEntityCategoryDaoConfig = daoConfigMap.get(ALnsEntityCategoryDao.class).clone();
        aLnsEntityCategoryDaoConfig.initIdentityScope(type);

        // The DAOs are created with this session, so LnsCategoryDao can hand it to the entities it
        // loads.
        lnsModuleDao = new LnsModuleDao(lnsModuleDaoConfig, this);
        lnsCategoryDao = new LnsCategoryDao(lnsCategoryDaoConfig, this);
        lnsEntityDao = new LnsEntityDao(lnsEntityDaoConfig, this);
        aLnsEntityCategoryDao = new ALnsEntityCategoryDao(aLnsEntityCategoryDaoConfig, this);

        // registerDao lets AbstractDaoSession's insert, load and delete by entity class find this
        // DAO; a class that is not registered has no DAO.
        registerDao(LnsModule.class, lnsModuleDao);
        registerDao(LnsCategory.class, lnsCategoryDao);
        registerDao(LnsEntity.class, lnsEntityDao);
        registerDao(ALnsEntityCategory.class, aLnsEntityCategoryDao);
    }

    public LnsModuleDao getLnsModuleDao() {
        return lnsModuleDao;
    }

    public LnsCategoryDao getLnsCategoryDao() {
        return lnsCategoryDao;
    }

    public LnsEntityDao getLnsEntityDao() {
        return lnsEntityDao;
    }

    public ALnsEntityCategoryDao getALnsEntityCategoryDao() {
        return aLnsEntityCategoryDao;
    }
}
