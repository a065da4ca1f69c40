/* Shared by the pages under www/Itcarev5: info() lists what the "Android" bridge getters return,
   act() makes one button per bridge action (an input per argument, "标签=默认值"),
   show() puts what the Java hands in on the page. */
var NAMES = {
    getLoginnum: '登录账号', getLoginpwd: '登录密码', getLoginType: '登录类型', getUserCode: '用户编码',
    getUserType: '用户类型', getTouXiang: '头像', getNickName: '昵称', getGoodsCode: '商品编码',
    getGovernmentCode: '运营商编码', getGovernmentList: '运营商列表', getIsSearch: '来源',
    getGoodsClassCode: '商品分类编码', getName: '名称', getMenuname: '菜单名称', getSubMenu: '子菜单',
    getCid: '分类编号', getId: '编号', getCode: '订单编码', getOrderid: '订单号',
    getOrderBusinessCode: '订单业务编码', getDatas: '编辑数据', getHuodongStatus: '活动状态',
    getSelf: '身份', getTitleName: '设备名称', getMacOrSn: 'MAC/序列号', getUserid: '用户ID',
    getNumber: '数量', getCodeArr: '规格', getPlanTime: '预约时间', getGoodsTypeName: '团购类型', getIsMy: '来源'
};
var infoList = [];
(function () {
    var st = document.createElement('style');
    st.textContent = 'body{font:15px sans-serif;margin:12px}label{display:block;margin:4px 0}' +
        'input{width:60%}button{margin:4px 0 12px;padding:6px 10px}#recv p{color:#06c}';
    document.head.appendChild(st);
})();

function g(m) {
    var v = window.Android && Android[m] ? Android[m]() : '';
    return v == null ? '' : String(v);
}

function el(tag, text, parent) {
    var e = document.createElement(tag);
    if (text != null) e.textContent = text;
    (parent || document.body).appendChild(e);
    return e;
}

function box(id, title) {
    var b = document.getElementById(id);
    if (!b) {
        b = el('div');
        b.id = id;
        if (title) el('h4', title, b);
    }
    return b;
}

function info() {
    if (arguments.length) infoList = [].slice.call(arguments);
    var b = box('info');
    b.innerHTML = '';
    infoList.forEach(function (m) { el('p', (NAMES[m] || m) + '（' + m + '）：' + g(m), b); });
}

function act(label, m, args) {
    var b = el('div', null, box('acts'));
    var ins = (args || []).map(function (a) {
        var k = a.indexOf('=');
        var i = el('input', null, el('label', (k < 0 ? a : a.slice(0, k)) + ' ', b));
        i.value = k < 0 ? '' : a.slice(k + 1);
        return i;
    });
    el('button', label + '（' + m + '）', b).onclick = function () {
        if (!(window.Android && Android[m])) return show(m, '没有此接口');
        Android[m].apply(Android, ins.map(function (i) { return i.value; }));
    };
}

function show(name, v) {
    el('p', name + '：' + (v === undefined ? '' : v), box('recv', '收到'));
}
