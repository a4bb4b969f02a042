package com.rennolix.app.feature.activities
