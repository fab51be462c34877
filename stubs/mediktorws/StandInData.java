/*
 * Part of the Mediktor web-service stand-in: the lists its data files don't hold (chat groups,
 * products, specialties, specialists, grouped statements, glossary terms).
 */
package mediktorws;

import org.json.JSONObject;

class StandInData {

    private static final String PRICE = "{'sku':'chat_basic','price':1.99,'currency':'EUR'}";
    private static final String SPECIALTY = "{'name':'General practice','image':'img/specialty.png'}";
    private static final String PRODUCT = "{'productId':'p1','productName':'Chat','visible':true,'priceTier':" + PRICE + "}";
    private static final String SPECIALIST = "{'externUserId':'eu1','fullName':'Anna Smith','imageFace':'img/face.png',"
            + "'imageBack':'img/back.png','valuation':4.5,'valuationCount':12,'sex':'FEMALE','status':'AVAILABLE','online':true,"
            + "'specialties':{'items':[" + SPECIALTY + "]},'externUserProducts':{'items':[" + PRODUCT + "]}}";

    static final String JSON = "{"
            + "'groups':["
            + "{'externUserGroupId':'g1','status':'OPEN','description':'Video call','date':1700000000000,"
            + "'lastActivityDate':1700000500000,'rtc':true,'externUser':" + SPECIALIST + "},"
            + "{'externUserGroupId':'g2','status':'CLOSED','description':'Earlier chat','date':1690000000000,"
            + "'lastActivityDate':1690000500000,'rtc':false,'externUser':" + SPECIALIST + "}],"
            + "'products':[" + PRODUCT + "],"
            + "'specialties':[" + SPECIALTY + "],"
            + "'specialists':[" + SPECIALIST + "],"
            + "'categories':[{'categoryId':'cat1','name':'Background','statements':{'categoryId':'cat1','items':["
            + "{'statementId':'ob1','descriptionShort':'None of these','description':'None of these','questionType':1},"
            + "{'statementId':'ob2','descriptionShort':'Diabetes','description':'Diabetes','questionType':1},"
            + "{'statementId':'ob3','descriptionShort':'Asthma','description':'Asthma','questionType':1}]}}],"
            + "'glossary':{'Fever':'A body temperature above 38 C.','Rash':'A change of the skin colour or texture.'}"
            + "}";

    static JSONObject get() throws Exception {
        return new JSONObject(JSON.replace('\'', '"'));
    }
}
