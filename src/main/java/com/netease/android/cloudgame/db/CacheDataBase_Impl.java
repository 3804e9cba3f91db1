package com.netease.android.cloudgame.db;

import app.account.db.AccountDao;
import app.account.db.AccountDao_Impl;
import app.account.db.AccountKvDao;
import app.account.db.AccountKvDao_Impl;
import app.config.dao.ConfigDao;
import app.config.dao.ConfigDao_Impl;

public final class CacheDataBase_Impl extends CacheDataBase {
  /**
   * Each DAO is created lazily, at most once per database instance. The fields are volatile so
   * that the unlocked read in a getter never sees a half-built object.
   */
  public volatile AccountDao _accountDao;

  public volatile AccountKvDao _accountKvDao;

  public volatile ConfigDao _configDao;

  @Override
  public AccountDao getAccountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // unlocked read and entering this block.
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public AccountKvDao getAccountKvDao() {
    if (_accountKvDao != null) {
      return _accountKvDao;
    } else {
      synchronized(this) {
        if(_accountKvDao == null) {
          _accountKvDao = new AccountKvDao_Impl(this);
        }
        return _accountKvDao;
      }
    }
  }

  @Override
  public ConfigDao getConfigDao() {
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new ConfigDao_Impl(this);
        }
        return _configDao;
      }
    }
  }
}
