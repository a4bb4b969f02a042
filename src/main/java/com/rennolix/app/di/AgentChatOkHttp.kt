package com.rennolix.app.di

import javax.inject.Qualifier

/** 智能体对话：长读超时，勿给无限 readTimeout */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AgentChatOkHttp
