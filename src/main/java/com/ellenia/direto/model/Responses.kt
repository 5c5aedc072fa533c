/*
 * Response and request shapes for the server API. Most fields are nullable, and only User and
 * Order are data classes that compare by value.
 */
package com.ellenia.direto.model

import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.wrapper.MissingField

class Configs(val address_hint: String?, val primaryColor: String?, val buttonColor: String?, val termsUrl: String?,
              val webviewEnabled: Boolean, val cardsExpandable: Boolean)
class ConfigResponse(val configs: Configs?)
class BrandInfo(val name: String?)
/**
 * When missingFields is non-empty, AuthenticationPresenter opens the complete-profile screen with
 * it after saving the token.
 */
class TokenResponse(val token: String?, val missingFields: List<MissingField>?)
class MessageResponse(val message: String?)
data class User(val email: String?, val telephone: String?, val document: String?, val birthday: String?)
class AddressesData(val addresses: List<Address>?)
class AddressesResponse(val data: AddressesData?)
class BillingAddress(val fullAddress: String?)
class Card(val id: Long, val brand: String?, val brandImageUrl: String?, val lastDigits: String?, val holderName: String?,
           val expirationMonth: Int?, val expirationYear: Int?, val billingAddress: BillingAddress?)
class ProfileCard(val card: Card?)
class Item(val id: Long, val name: String, val price: Double, val image: String?)
/**
 * Each hour string becomes one selectable row in SchedulerFragment once this date is chosen.
 */
class ScheduleDate(val date: String, val hours: List<String>)
class PaymentMethod(val type: String?, val title: String?, val hasDiscount: Boolean)
class PaymentMethods(val discount: Double, val methods: List<PaymentMethod>)
data class Order(val storeId: Long, val itemId: Long, val date: String?, val hour: String?, val paymentMethod: String?,
                 val change: String?, val fee: Double)
class OrderResponse(val id: Long?, val title: String?, val description: String?, val missingFields: List<MissingField>?,
                    val fee: Double?)
/**
 * Only orders with inProgress set get StoreParentFragment's last-order bar.
 */
class LastOrder(val id: Long, val status: String?, val inProgress: Boolean)
