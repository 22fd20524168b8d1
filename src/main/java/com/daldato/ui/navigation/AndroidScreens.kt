package com.daldato.ui.navigation

import com.daldato.shared.domain.DeviceId
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.ViewModelFactory
import com.daldato.ui.viewmodel.CallsViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SettingsViewModel

/**
 * Holds the view models shared by the Android screens. The calls view model
 * follows the release runtime's revision when a release runtime is present.
 */
class AndroidScreens(
  appContainer: AppContainer,
  factory: ViewModelFactory,
  val deviceId: DeviceId?,
) {
  val chats = factory.create(ChatsViewModel::class.java)
  val contacts = factory.create(ContactsViewModel::class.java)
  /**
   * Built directly rather than through the factory so it receives the device id and the control
   * revision, which is null when there is no release or no runtime.
   */
  val calls = CallsViewModel(
    repositories = appContainer.repositories,
    currentDeviceId = deviceId,
    scope = appContainer.backgroundScope,
    changes = appContainer.release?.runtime?.revision,
  )
  /**
   * Built directly so the secure sender can be passed in.
   */
  val settings = SettingsViewModel(
    repositories = appContainer.repositories,
    scope = appContainer.backgroundScope,
    secureSender = appContainer.secureSender,
  )
  /** The release runtime's revision, null when there is no release or no runtime. */
  val revision = appContainer.release?.runtime?.revision
}
