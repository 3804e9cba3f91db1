package com.telderex.entity;

/** A part of the cloud config the config server sends (see CloudConfig). */
public class DownloadStrategy {
}
