package com.zaltelio.service;

public final class BuildConfig {
}
