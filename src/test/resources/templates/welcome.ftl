<html><body><p>Dear ${name}, your order ${order} has shipped.</p></body></html>
