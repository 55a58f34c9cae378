package com.solnetia.ledcenter3.greendao.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.treeview.node.ItemNode;

// THIS CODE IS WRITTEN BY HAND IN THE FORM greenDAO GENERATES (its generator is a Gradle plugin).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each session works on its own clones of the master's configs, so every session has its own
     * identity scope.
     */
    private final DaoConfig screenNodeDaoConfig;
    private final DaoConfig programNodeDaoConfig;
    private final DaoConfig windowNodeDaoConfig;
    private final DaoConfig itemNodeDaoConfig;

    private final ScreenNodeDao screenNodeDao;
    private final ProgramNodeDao programNodeDao;
    private final WindowNodeDao windowNodeDao;
    private final ItemNodeDao itemNodeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        screenNodeDaoConfig = daoConfigMap.get(ScreenNodeDao.class).clone();
        screenNodeDaoConfig.initIdentityScope(type);

        programNodeDaoConfig = daoConfigMap.get(ProgramNodeDao.class).clone();
        programNodeDaoConfig.initIdentityScope(type);

        windowNodeDaoConfig = daoConfigMap.get(WindowNodeDao.class).clone();
        windowNodeDaoConfig.initIdentityScope(type);

        itemNodeDaoConfig = daoConfigMap.get(ItemNodeDao.class).clone();
        itemNodeDaoConfig.initIdentityScope(type);

        screenNodeDao = new ScreenNodeDao(screenNodeDaoConfig, this);
        programNodeDao = new ProgramNodeDao(programNodeDaoConfig, this);
        windowNodeDao = new WindowNodeDao(windowNodeDaoConfig, this);
        itemNodeDao = new ItemNodeDao(itemNodeDaoConfig, this);

        // Registration lets insert, update, delete and queryBuilder(Class) find the DAO by the
        // entity class.
        registerDao(ScreenNode.class, screenNodeDao);
        registerDao(ProgramNode.class, programNodeDao);
        registerDao(WindowNode.class, windowNodeDao);
        registerDao(ItemNode.class, itemNodeDao);
    }
    
    /**
     * Empties the identity scope of every DAO, so the next load or query reads fresh entities from
     * the database instead of returning the cached instances.
     */
    public void clear() {
        screenNodeDaoConfig.clearIdentityScope();
        programNodeDaoConfig.clearIdentityScope();
        windowNodeDaoConfig.clearIdentityScope();
        itemNodeDaoConfig.clearIdentityScope();
    }

    public ScreenNodeDao getScreenNodeDao() {
        return screenNodeDao;
    }

    public ProgramNodeDao getProgramNodeDao() {
        return programNodeDao;
    }

    public WindowNodeDao getWindowNodeDao() {
        return windowNodeDao;
    }

    public ItemNodeDao getItemNodeDao() {
        return itemNodeDao;
    }

}
