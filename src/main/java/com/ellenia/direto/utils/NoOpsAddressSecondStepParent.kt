package com.ellenia.direto.utils

import com.ellenia.direto.interfaces.AddressSecondStepParent

class NoOpsAddressSecondStepParent : AddressSecondStepParent
