// Shared by the pages of the WebPageActivity screens: shows the bridge getters and what Java hands in.
document.write('<meta name="viewport" content="width=device-width, initial-scale=1"><style>'
    + 'body{font-family:sans-serif;font-size:15px;margin:12px;color:#333}h3{font-size:16px;color:#5C4EFE;margin:16px 0 6px}'
    + 'p{margin:4px 0;word-break:break-all}input{width:100%;box-sizing:border-box;padding:6px;margin:2px 0 6px}'
    + 'button{width:100%;padding:10px;margin:4px 0;background:#5C4EFE;color:#fff;border:0;border-radius:4px;font-size:15px}'
    + '#getters{color:#888;font-size:13px}</style>');

var commonGetters = [['账号', 'getLoginnum'], ['密码', 'getLoginpwd'], ['登录类型', 'getLoginType'], ['用户编号', 'getUserCode']];

function line(boxId, text) {
    var p = document.createElement('p');
    p.textContent = text;
    document.getElementById(boxId).appendChild(p);
}

function showGetters(own) {
    var rows = commonGetters.concat(own || []);
    for (var i = 0; i < rows.length; i++) {
        var v = Android[rows[i][1]]();
        if (rows[i][1] == 'getLoginpwd' && v) v = v.replace(/./g, '*');
        line('getters', rows[i][0] + '（' + rows[i][1] + '）：' + v);
    }
}

function val(id) {
    return document.getElementById(id).value;
}

function received(text) {
    line('received', text);
}
