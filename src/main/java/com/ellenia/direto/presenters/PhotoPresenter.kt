package com.ellenia.direto.presenters

import com.ellenia.direto.interfaces.presenters.BasePresenter

class PhotoPresenter : BasePresenter()
