/*
 * Holds a user's profile answers as nullable strings that start empty, with a custom equals that
 * compares the profile content.
 */
package com.dalronia.carrytreasure.bean

class UserRequestModel {
    var userid: String? = ""
    var describe: String? = ""
    var username: String? = ""
    var compname: String? = ""
    var compcode: String? = ""
    var job: String? = ""
    var workingyears: String? = ""
    var province: String? = ""
    var city: String? = ""
    var birthday: String? = ""
    var ifhead: String? = ""
    var teamsize: String? = ""
    var customersource: String? = ""
    var insurancefeescale: String? = ""
    var receptioncustomernum: String? = ""
    var ifmdrt: String? = ""
    var compdes: String? = ""
    var engagedyear: String? = ""

    /**
     * Gives true only for another UserRequestModel whose fifteen compared fields all match by
     * string equality, where two nulls also match; userid, compdes and engagedyear are not
     * compared, so two instances differing only in those count as equal.
     */
    override fun equals(other: Any?): Boolean {
        var isEq = false
        if (other!= null && other is UserRequestModel){
            isEq =describe==other.describe&&username==other.username&&compname==other.compname &&
                    compcode==other.compcode&&job==other.job&&workingyears==other.workingyears&&
                    province==other.province&&city==other.city&&birthday==other.birthday&&ifhead==other.ifhead&&
                    teamsize==other.teamsize&&customersource==other.customersource&&insurancefeescale==other.insurancefeescale&&
                    receptioncustomernum==other.receptioncustomernum&&ifmdrt==other.ifmdrt
        }
        return isEq
    }

    /**
     * Returns the hash code inherited from Any, which depends on the instance and not on any
     * field.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }
}
