/*
 * Decides whether virtualization should be turned off on this device by combining four
 * remote-config checks: a per-game list of disabled app version names, a device-model blacklist, a
 * brand-plus-SDK blacklist and a per-game JSON list of rule entries. Each check is a property
 * delegated through lazyManager, and isVaDisabled ORs them so that any single match disables. The
 * per-game lookups key CustomizeSettings by the GAME_ID from the MiniPlatformManager found through
 * ServiceLocator. Every list is split on both the ASCII comma and the full-width comma.
 */
package com.netease.android.cloudgame.plugin.va

import android.os.Build
import com.google.gson.reflect.TypeToken
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.toIntOrDefault
import app.util.concat
import app.log.Logger2
import app.core.ServiceLocator
import app.lanbetra.config.VersionInfo
import app.mini.MiniPlatformManager
import app.util.LazyOwner
import app.util.VersionUtils

object VASettings {
    val lazyManager = LazyOwner()

    private val vaEnable by lazyManager.concat {
        val gameId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
        val disable = CustomizeSettings.getStringOrDefault("va_disable", gameId, "")
        val splitList = disable.split(',', '，')

        val app = CGApp
        app.prepare()
        val versionName = VersionUtils.getVersionName()
        // Matching is exact on the whole version string, e.g. config "1.2.0,1.3.0" with version
        // name "1.3.0" gives enable = false.
        val enable = !splitList.contains(versionName)
        Logger2.info("VASettings", "va disable=$disable, gameId=$gameId, versionName=$versionName, enable=$enable")
        enable
    }

    private val blacklistModels by lazyManager.concat {
        val blacklist = CustomizeSettings.getStringOrDefault("va", "blacklist_model", "")
        blacklist.split(',', '，')
    }

    private val blacklistBrands by lazyManager.concat {
        val blacklist = CustomizeSettings.getStringOrDefault("va", "blacklist_brand", "")
        // Entries take the form "brand:sdk", e.g. "ALL:29"; an entry without a colon is dropped,
        // and parts after the second are ignored.
        blacklist.split(',', '，').mapNotNull {
            val parts = it.split(":")
            if (parts.size >= 2) {
                parts[0] to parts[1].toIntOrDefault()
            } else {
                null
            }
        }
    }

    private val blacklistInfos by lazyManager.concat {
        val gameId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
        val infos = CustomizeSettings.getStringOrDefault("va_blacklist", gameId, "")
        if (infos.isEmpty()) {
            emptyList()
        } else {
            // The elvis fallback covers Gson returning null, e.g. for the literal JSON "null";
            // malformed JSON is not caught here and throws.
            com.google.gson.Gson().fromJson<List<VersionInfo>>(infos, object : TypeToken<List<VersionInfo>>() {}.type)
                ?: emptyList()
        }
    }

    private val isBlacklistModel by lazyManager.concat {
        val model = Build.MODEL
        // Case-insensitive comparison of whole entries with Build.MODEL, so a partial model name
        // never matches.
        val isBL = blacklistModels.any { it.equals(model, true) }
        Logger2.info("VASettings", "$model is blacklist model:$isBL")
        isBL
    }

    private val isBlacklistBrand by lazyManager.concat {
        val brand = Build.BRAND
        // "ALL" matches any brand, but the SDK level must equal the configured number exactly.
        val isBL = blacklistBrands.firstOrNull {
            (brand.equals(it.first, true) || "ALL".equals(it.first, true))
                && Build.VERSION.SDK_INT == it.second
        } != null
        Logger2.info("VASettings", "$brand|${Build.VERSION.SDK_INT} is blacklist brand:$isBL")
        isBL
    }

    private val isInBlacklist by lazyManager.concat {
        val isBL = blacklistInfos.any {
            val minVersion = it.minVer
            val maxVersion = it.maxVer
            val cpuAbi = it.abi64
            val models = it.model
            val brands = it.brandAndSdkVer
            // An entry with no criteria at all never matches, so it cannot blacklist every device.
            if (minVersion.isNullOrEmpty() && maxVersion.isNullOrEmpty() &&
                cpuAbi.isNullOrEmpty() && models.isNullOrEmpty() && brands.isNullOrEmpty()
            ) {
                return@any false
            }
            val versionInfo = CGApp.getVersionInfo()
            // Both bounds are inclusive and a missing bound leaves that side open, e.g. minVer
            // "3.0.0" with no maxVer admits "3.0.0" and anything newer.
            val isVersionInRange = (minVersion.isNullOrEmpty() ||
                VersionUtils.compareVersion(versionInfo.appVersion, minVersion) >= 0)
                && (maxVersion.isNullOrEmpty() ||
                VersionUtils.compareVersion(versionInfo.appVersion, maxVersion) <= 0)
            if (!isVersionInRange) {
                return@any false
            }

            // An entry for 64-bit ABIs ("1") passes over devices without one.
            if (cpuAbi == "1" && Build.SUPPORTED_64_BIT_ABIS.isEmpty()) {
                return@any false
            }

            // Version and ABI only filter; an entry that passes them still needs a model or brand
            // hit, otherwise it falls through to false.
            if (!models.isNullOrEmpty()) {
                val matchedModel = models.split(',', '，').any { it.equals(Build.MODEL, true) }
                if (matchedModel) {
                    return@any true
                }
            }

            if (!brands.isNullOrEmpty()) {
                val matchedBrands = brands.split(',', '，').mapNotNull {
                    val parts = it.split(":")
                    if (parts.size >= 2) {
                        parts[0] to parts[1].toIntOrDefault()
                    } else {
                        null
                    }
                }.any {
                    (Build.BRAND.equals(it.first, true) || "*".equals(it.first, true)) &&
                        (Build.VERSION.SDK_INT == it.second || it.second == -1)
                }
                if (matchedBrands) {
                    return@any true
                }
            }

            false
        }
        Logger2.info("VASettings", "isInBlacklist=$isBL")
        isBL
    }

    /**
     * 是否禁用虚拟化
     */
    fun isVaDisabled(): Boolean {
        // The OR short-circuits left to right, so once an earlier check is true the later
        // properties are not read.
        return !vaEnable || isBlacklistModel || isBlacklistBrand || isInBlacklist
    }
}
