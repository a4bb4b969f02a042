package com.rennolix.app.feature.order

/** 证据表单用途：交付（接单方）、发起争议、给已有争议补充照片。 */
enum class EvidenceFormMode { DELIVERY, DISPUTE, SUPPLEMENT }
