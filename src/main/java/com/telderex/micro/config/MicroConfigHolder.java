/*
 * One static, unsynchronized map shared by the whole process and keyed by setting name.
 */
package com.telderex.micro.config;

import java.util.HashMap;

/** Settings read from assets/micro_settings.xml (app_id, biz_id, ..., hook_so_list, update_flag). */
public class MicroConfigHolder {
    public static final HashMap<String, String> config = new HashMap<>();
}
