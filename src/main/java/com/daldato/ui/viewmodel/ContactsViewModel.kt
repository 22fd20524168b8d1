/*
 * Holds the contacts screen state as read-only StateFlows backed by private mutable ones, loading
 * contacts through the repositories and deriving a filtered list from the current search query.
 * Loading, blocking and unblocking run in the injected coroutine scope. Block and unblock go
 * through the optional secure sender and reload the list on success. When a sender is present,
 * every change it emits also triggers a reload. The error flow holds a localized message until
 * clearError resets it.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ContactsViewModel(
    private val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null
) : ViewModel() {
    
    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()
    
    /**
     * Only setSearchQuery recomputes this list, so every update to _contacts must be followed by a
     * call to it.
     */
    private val _filteredContacts = MutableStateFlow<List<Contact>>(emptyList())
    val filteredContacts: StateFlow<List<Contact>> = _filteredContacts.asStateFlow()
    
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    private val _selectedContact = MutableStateFlow<Contact?>(null)
    val selectedContact: StateFlow<Contact?> = _selectedContact.asStateFlow()
    
    init {
        // Without a sender, contacts load only here and on explicit loadContacts calls.
        secureSender?.let { sender ->
            scope.launch { sender.changes.collect { loadContacts() } }
        }
        loadContacts()
    }
    
    fun loadContacts() {
        scope.launch {
            _isLoading.value = true
            _error.value = null
            
            repoCall { repositories.getAllContacts() }
                .onSuccess { contacts ->
                    _contacts.value = contacts
                    // Reapplies the stored query so the filtered list reflects the freshly loaded
                    // contacts instead of the previous ones.
                    setSearchQuery(_searchQuery.value)
                    _isLoading.value = false
                }
                .onFailure { 
                    // Only a localized message is exposed; the failure itself is dropped.
                    // isLoading is reset on both paths so the indicator never sticks.
                    _error.value = Strings.err_load_contacts
                    _isLoading.value = false
                }
        }
    }
    
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        
        // A whitespace-only query such as "  " counts as blank and shows every contact.
        if (query.isBlank()) {
            _filteredContacts.value = _contacts.value
        } else {
            // Case-insensitive substring match. For example, "ANN" matches the display name
            // "Joanna". A null user id or phone hash never matches because "== true" treats null
            // as false.
            val lowercaseQuery = query.lowercase()
            _filteredContacts.value = _contacts.value.filter { contact ->
                contact.displayName.lowercase().contains(lowercaseQuery) ||
                contact.contactUserId?.value?.lowercase()?.contains(lowercaseQuery) == true ||
                contact.phoneHash?.lowercase()?.contains(lowercaseQuery) == true
            }
        }
    }
    
    fun selectContact(contact: Contact) {
        _selectedContact.value = contact
    }
    
    fun clearSelection() {
        _selectedContact.value = null
    }
    
    fun blockContact(contactId: ContactId) {
        scope.launch {
            // The lookup uses the currently loaded list, so an id that is not in it does nothing.
            val contact = _contacts.value.find { it.contactId == contactId } ?: return@launch

            repoCall {
                val sender = secureSender
                if (sender != null) {
                    // checkNotNull throws IllegalStateException when the contact has no user id.
                    sender.setBlocked(checkNotNull(contact.contactUserId), true)
                } else {
                    // Without a sender, blocking always fails and surfaces as err_update_contact.
                    kotlin.Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                }
            }
                .onSuccess {
                    loadContacts() // Refresh the list
                }
                .onFailure { _error.value = Strings.err_update_contact }
        }
    }
    
    /**
     * Mirrors blockContact, passing false to setBlocked.
     */
    fun unblockContact(contactId: ContactId) {
        scope.launch {
            val contact = _contacts.value.find { it.contactId == contactId } ?: return@launch

            repoCall {
                val sender = secureSender
                if (sender != null) {
                    sender.setBlocked(checkNotNull(contact.contactUserId), false)
                } else {
                    kotlin.Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                }
            }
                .onSuccess {
                    loadContacts() // Refresh the list
                }
                .onFailure { _error.value = Strings.err_update_contact }
        }
    }
    
    fun clearError() {
        _error.value = null
    }
    
    fun createContact(contact: Contact) {
    }
}
