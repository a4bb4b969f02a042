/*
 * Supplies the OkHttpClient built by NetworkModule.providePublicOkHttp, which takes no inputs. The
 * factory therefore holds no state, and create() hands out one shared factory instance.
 */
package com.rennolix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvidePublicOkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return providePublicOkHttp();
  }

  public static NetworkModule_ProvidePublicOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient providePublicOkHttp() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicOkHttp());
  }

  /**
   * The shared factory is built only when create() first touches this holder class.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvidePublicOkHttpFactory INSTANCE = new NetworkModule_ProvidePublicOkHttpFactory();
  }
}
